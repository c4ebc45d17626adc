package com.zaltator.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The stand-in server's seed data: stubs/data/NAME.json (the folder can be set with "standin.data"). */
public class Seed {
    public static File dir() {
        return new File(System.getProperty("standin.data", "stubs/data"));
    }

    public static JsonElement load(String name) {
        File f = new File(dir(), name + ".json");
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("no seed data " + f, e);
        }
    }
}
