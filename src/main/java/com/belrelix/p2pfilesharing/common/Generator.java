/*
 * Single shared source of random values backed by SecureRandom, handing out numeric code strings
 * and random ints.
 */
package com.belrelix.p2pfilesharing.common;

import java.security.SecureRandom;
import java.util.Random;

public class Generator {
    public static Generator mInstance = new Generator();
    private Random mRandomizer;

    private Generator()
    {
        mRandomizer = new SecureRandom();
    }

    public static Generator createInstance()
    {
        return mInstance;
    }

    public String generateId(int digits)
    {
        // Each pass appends one decimal digit from 0 to 9, so generateId(5) is always five
        // characters, leading zeros included; zero or negative digits gives an empty string.
        String result = "";
        for(int loop = 0; loop < digits; ++loop)
        {
            result += mRandomizer.nextInt(10);
        }

        return result;
    }

    public int generateInt()
    {
        return mRandomizer.nextInt();
    }
}
