/*
 * Gson TypeAdapter for strings that changes no value in either direction. write emits the string
 * as it is, or JSON null, and read returns the next token's text.
 */
package com.wellelor.happyboy.beans;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Base64TypeAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        // Non-null values are written as-is; null becomes JSON null.
        if (null != value) {
            out.value(value);
        } else {
            out.nullValue();
        }
    }

    @Override
    public String read(JsonReader in) throws IOException {
        // Gson's nextString also accepts a number token and returns its text. It throws
        // IllegalStateException when the token is JSON null or an object or array.
        return in.nextString();
    }
}
