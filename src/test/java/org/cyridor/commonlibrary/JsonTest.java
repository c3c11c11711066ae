package org.cyridor.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {
    static class Account {
        String accountID;
        int level;
    }

    @Test
    public void serverAnswerIsReadThroughResultAndGson() {
        JsonUtils.Result result = JsonUtils.getResult("{\"ERRORCODE\":\"0\",\"RESULT\":{\"accountID\":\"a1\",\"level\":3}}");
        assertEquals("0", result.code);
        Account account = GsonUtils.gsonToBean(result.msg, Account.class);
        assertEquals("a1", account.accountID);
        assertEquals(3, account.level);
        Map<String, Object> map = GsonUtils.gsonToMaps(result.msg, Object.class);
        assertEquals("a1", map.get("accountID"));
        // a map asked for strings holds a number's text, as the token refresh and the button settings read it
        Map<String, String> strings = GsonUtils.gsonToMaps(result.msg, String.class);
        assertEquals("3", strings.get("level"));

        List<Account> list = GsonUtils.jsonToList("[{\"accountID\":\"x\"},{\"accountID\":\"y\"}]", Account.class);
        assertEquals("y", list.get(1).accountID);
        assertEquals("{\"accountID\":\"x\",\"level\":0}", GsonUtils.gsonString(list.get(0)));
    }

    @Test
    public void malformedAnswersGiveTheDefaults() {
        JsonUtils.Result broken = JsonUtils.getResult("<html>502</html>");
        assertEquals("-1", broken.code);
        assertEquals("unknown", broken.msg);
        // ERRORCODE alone: the code is read, RESULT is missing
        assertEquals("ME01023", JsonUtils.getResult("{\"ERRORCODE\":\"ME01023\"}").code);
        assertNull(GsonUtils.gsonToBean("{\"accountID\":", Account.class));
        assertNull(GsonUtils.jsonToList("{\"accountID\":\"x\"}", Account.class));
    }
}
