// Stand-in for the IM SDK (its native library and servers are not here): the sizes an image is kept in.
package com.tencent.imsdk;

public enum TIMImageType {
    Original, Thumb, Large
}
