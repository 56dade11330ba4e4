/*
 * Two ints plus list kept as an untyped Gson JsonElement tree.
 */
package com.wellelor.happyboy.beans;

import com.google.gson.JsonElement;

public class ListBean {
    public int desc_transfer;
    public JsonElement list;
    public int level;
}
