/*
 * Marks a SQL null inside a record's value list; Record.getObject turns it back into a Java null
 * on read. Every instance equals every other one.
 */
package com.syroZo;

import java.io.Serializable;

public class NullValue implements Serializable{
    private static String nullString = decode("");

    /**
     * Decodes a string constant stored in XOR-masked form.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public String toString(){
        return nullString;
    }

    public int hashCode() {
        // The constant hash matches equals, which treats every NullValue as equal, so value lists
        // compare nulls as equal.
        return 0;
    }

    public boolean equals(Object o) {
        return o instanceof NullValue;
    }



}
