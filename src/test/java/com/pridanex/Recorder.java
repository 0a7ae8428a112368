package com.pridanex;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper standing for the WeChat or DingTalk app: an SDK api whose send calls are recorded and
 * answered true, put in place of the api an app object holds.
 */
public final class Recorder {
    public final List<Object> sent = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T> Recorder install(Class<T> api, Class<?> owner, Object instance, String field) throws Exception {
        Recorder r = new Recorder();
        // Calls whose name starts with sendReq record their first argument and answer true.
        Object proxy = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, args) -> {
            if (m.getName().startsWith("sendReq")) {
                r.sent.add(args[0]);
                return true;
            }
            // Any other call answers false for boolean, 0 for int and null for everything else.
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
        });
        Field f = owner.getDeclaredField(field);
        // The field may be private, so access is opened first.
        f.setAccessible(true);
        f.set(instance, proxy);
        return r;
    }

    @SuppressWarnings("unchecked")
    public <T> T last() {
        // Throws when nothing has been sent yet.
        return (T) sent.get(sent.size() - 1);
    }
}
