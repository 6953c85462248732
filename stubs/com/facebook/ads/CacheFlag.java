/*
 * Stand-in for the ads SDK, which no registry serves; ad services are not rebuilt. There is no ad
 * server here: nothing is ever loaded, a banner stays an empty view and a load reports an error.
 */
package com.facebook.ads;

public enum CacheFlag {
    ALL
}
