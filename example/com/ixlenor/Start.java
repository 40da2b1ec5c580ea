/*
 * The start: runs the app under Robolectric as a phone would, with the JavaScript side's calls
 * read from the JSON file that -Dcalls names (see README.md). Prints every callback, event and
 * answer of the phone.
 */
package com.ixlenor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone(System.out::println);
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls")))));
        for (int i = 0; i < steps.length(); i++) {
            System.out.println("> " + steps.get(i));
            phone.step(steps.getJSONObject(i));
        }
    }
}
