package org.cyridor.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cyridor.library.sign.MtSignUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okio.Buffer;

import org.cyridor.commonlibrary.net.CommonRequest;
import org.cyridor.commonlibrary.sign.DigestUtils;
import org.cyridor.commonlibrary.sign.SignUtils;
import org.junit.Test;

public class SignTest {
    private static String hex(byte[] data) {
        return new String(SignUtils.encodeHex(data));
    }

    @Test
    public void digestsMatchTheStandardVectors() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(DigestUtils.md5("abc".getBytes())));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(DigestUtils.sha("abc")));
        // MtSignUtil signs the sorted key+value pairs with SHA-1, in upper case
        Map<String, Object> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", 1);
        params.put("", "skipped");
        assertEquals(hex(DigestUtils.sha("a1b2")).toUpperCase(), MtSignUtil.createSign(params));
    }

    @Test
    public void signDependsOnContentAndSecretNotOrder() {
        Map<String, String> one = new LinkedHashMap<>();
        one.put("appKey", "k");
        one.put("timestamp", "12");
        Map<String, String> two = new LinkedHashMap<>();
        two.put("timestamp", "12");
        two.put("appKey", "k");
        String sign = SignUtils.genAndPutSign(one, "s").get("sign");
        assertEquals(40, sign.length());
        assertEquals(sign, SignUtils.genAndPutSign(two, "s").get("sign"));
        // a map that already holds its sign signs to the same value
        assertEquals(sign, SignUtils.genAndPutSign(one, "s").get("sign"));
        assertNotEquals(sign, SignUtils.genAndPutSign(new HashMap<>(two), "other").get("sign"));
        two.put("timestamp", "13");
        assertNotEquals(sign, SignUtils.genAndPutSign(two, "s").get("sign"));
        assertEquals(64, SignUtils.gen256AndPutSign(new HashMap<>(one), "s").get("sign").length());
    }

    @Test
    public void signedPostCarriesTheSignOfHeaderAndBody() throws Exception {
        Map<String, String> header = new HashMap<>();
        header.put("appKey", "k");
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", "13800000000");
        Request request = CommonRequest.signAndCreatePostRequest("https://api.carchat.example/login", header, body, 7, "s");

        Map<String, String> expected = new HashMap<>(header);
        expected.put("mobile", "13800000000");
        assertEquals(SignUtils.genAndPutSign(expected, "s").get("sign"), request.header("sign"));
        assertEquals(7, request.tag());
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        assertEquals("{\"mobile\":\"13800000000\"}", buffer.readUtf8());
    }
}
