/*
 * Holds the current GameActivity, which setActivity stores and other code reaches through the
 * static instance field.
 */
package com.evrivel.ue4;

public class ActivityHolder {
    public static ActivityHolder instance;
    private GameActivity gameActivity;

    public void setActivity(GameActivity activity,Logger LOG){
        this.gameActivity = activity;
    }
}
