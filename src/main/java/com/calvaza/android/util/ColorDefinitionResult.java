/*
 * Holds one colour's alpha and red, green and blue channels.
 */
package com.calvaza.android.util;

public class ColorDefinitionResult
{
    public double Alpha;
    public int Red;
    public int Green;
    public int Blue;
}
