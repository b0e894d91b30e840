package com.fentavo.hzxwremotevideo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class CeshiDemoTest {
    @Test
    public void printsTheFirstEntryWhenItIsAJsOrZfName() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            CeshiDemo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("CeshiBean{name='js1', age='1'}", buffer.toString().trim());
    }
}
