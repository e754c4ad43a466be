package com.fennorix.orange.managers;

import java.util.Comparator;

/**
 * Natural order: runs of digits compare by value, other runs as text, so D2 comes before D10,
 * A pins before D pins and "--Select Pin--" first.
 */
public class AlphanumComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            String chunkA = chunk(a, i), chunkB = chunk(b, j);
            i += chunkA.length();
            j += chunkB.length();
            int result;
            if (Character.isDigit(chunkA.charAt(0)) && Character.isDigit(chunkB.charAt(0)))
                result = Long.valueOf(chunkA).compareTo(Long.valueOf(chunkB));
            else
                result = chunkA.compareTo(chunkB);
            if (result != 0)
                return result;
        }
        return (a.length() - i) - (b.length() - j);
    }

    private String chunk(String s, int start) {
        boolean digit = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digit)
            end++;
        return s.substring(start, end);
    }
}
