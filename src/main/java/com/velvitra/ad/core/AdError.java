package com.velvitra.ad.core;

/** Why an ad could not load; the house ad always loads. */
public class AdError {
}
