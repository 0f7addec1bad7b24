/*
 * Reads every public field of Transformations statically by reflection. Each must be an
 * algorithm/mode/padding string that Cipher.getInstance accepts and echoes back from getAlgorithm,
 * and the field count is pinned at 15.
 */
package com.util.crypto;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.crypto.Cipher;

import org.junit.Test;

public class TransformationsTest {

    @Test
    public void everyTransformationIsAcceptedByCipherGetInstance() throws Exception {
        int count = 0;
        for (Field field : Transformations.class.getFields()) {
            String transformation = (String) field.get(null);
            assertEquals(transformation, 3, transformation.split("/").length);
            assertEquals(transformation, Cipher.getInstance(transformation).getAlgorithm());
            count++;
        }
        assertEquals(15, count);
        assertEquals("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", Transformations.RSA_ECB_OAEP_SHA1);
    }
}
