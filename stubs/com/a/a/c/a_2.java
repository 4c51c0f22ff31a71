package com.a.a.c;

/** Stand-in for the image library's data source (Glide's DataSource). */
public enum a_2 {
    LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE
}
