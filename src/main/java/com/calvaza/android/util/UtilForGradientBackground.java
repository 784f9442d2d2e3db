package com.calvaza.android.util;

public class UtilForGradientBackground
{
    /**
     * Reads a colour written as "rrggbb" or "aarrggbb" (hex digits, an optional leading '#').
     * Alpha is a fraction from 0 to 1; it is 1 when the string gives none.
     */
    public static ColorDefinitionResult getArgbFromHexaString(String hexa)
    {
        String digits = hexa.startsWith("#") ? hexa.substring(1) : hexa;
        long value = Long.parseLong(digits, 16);
        ColorDefinitionResult result = new ColorDefinitionResult();
        result.Alpha = digits.length() > 6 ? ((value >> 24) & 0xff) / 255.0 : 1.0;
        result.Red = (int) ((value >> 16) & 0xff);
        result.Green = (int) ((value >> 8) & 0xff);
        result.Blue = (int) (value & 0xff);
        return result;
    }
}
