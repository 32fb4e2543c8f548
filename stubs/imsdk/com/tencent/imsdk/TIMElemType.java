// Stand-in for the IM SDK (its native library and servers are not here): the kinds of message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Location, GroupSystem, Video, SNSTips, ProfileTips
}
