/*
 * Gson adapter for strings that reads a JSON null as an empty string and writes a Java null as
 * JSON null. A null read in and then written back therefore comes out as "".
 */
package com.norrilin.mobilesdk.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader reader) throws IOException {
        return readString(reader);
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        writeString(writer, value);
    }

    public String readString(JsonReader jsonReader) throws IOException {
        // nextNull has to consume the null token, otherwise the reader would still be positioned
        // on it when the next value is read.
        if(jsonReader.peek() == JsonToken.NULL){
            jsonReader.nextNull();
            return "";
        }
        // Gson's nextString also returns number tokens as their text, so numeric JSON values
        // arrive here as strings.
        return jsonReader.nextString();
    }

    public void writeString(JsonWriter writer, String value) throws IOException {
        // Only a Java null is written as JSON null; an empty string is written as "".
        if (value == null){
            writer.nullValue();
        }else{
            writer.value(value);
        }
    }
}
