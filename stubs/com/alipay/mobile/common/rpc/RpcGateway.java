// Stand-in for the mobile RPC gateway that the host framework's RPC client talks to. It serves
// nothing by itself: a run or a test registers a handler per operation type, and every other
// operation type fails with an RpcException. The two result codes are this stand-in's own,
// taken from the ones the project's mock tool treats as gateway failures.
package com.alipay.mobile.common.rpc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RpcGateway {

    /** No handler is registered for the operation type. */
    public static final int NO_HANDLER = 3000;

    /** The handler failed, or its answer does not fit the facade method's return type. */
    public static final int HANDLER_FAILED = 6000;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final RpcGateway INSTANCE = new RpcGateway();

    /**
     * Answers one operation type. args are the facade method's arguments; context carries the
     * request headers and takes the response headers. The answer is either an object of the
     * method's return type (or one that converts to it through JSON), its JSON text, or null.
     */
    public interface Handler {
        Object handle(Object[] args, InnerRpcInvokeContext context) throws Exception;
    }

    /** What the gateway sent back: the raw body and the body read as the method's return type. */
    public static final class Answer {
        public final byte[] body;
        public final Object result;

        Answer(byte[] body, Object result) {
            this.body = body;
            this.result = result;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

    public static RpcGateway getInstance() {
        return INSTANCE;
    }

    public void register(String operationType, Handler handler) {
        handlers.put(operationType, handler);
    }

    public void unregister(String operationType) {
        handlers.remove(operationType);
    }

    public void clear() {
        handlers.clear();
    }

    public Answer call(String operationType, Method method, Object[] args, InnerRpcInvokeContext context)
            throws RpcException {
        Handler handler = operationType == null ? null : handlers.get(operationType);
        if (handler == null) {
            throw new RpcException(NO_HANDLER, "no handler for operationType " + operationType);
        }
        Object raw;
        try {
            raw = handler.handle(args == null ? new Object[0] : args, context);
        } catch (RpcException e) {
            throw e;
        } catch (Exception e) {
            throw new RpcException(HANDLER_FAILED, operationType + ": " + e);
        }
        try {
            return toAnswer(raw, method);
        } catch (RuntimeException e) {
            throw new RpcException(HANDLER_FAILED, operationType + ": answer does not fit "
                    + method.getGenericReturnType() + ": " + e);
        }
    }

    private static Answer toAnswer(Object raw, Method method) {
        Class<?> returnClass = method.getReturnType();
        Type returnType = method.getGenericReturnType();
        if (raw == null) {
            return new Answer(new byte[0], null);
        }
        byte[] body;
        String json;
        if (raw instanceof byte[]) {
            body = (byte[]) raw;
            json = new String(body, UTF8);
        } else if (raw instanceof String) {
            json = (String) raw;
            body = json.getBytes(UTF8);
        } else {
            json = JSON.toJSONString(raw, SerializerFeature.DisableCircularReferenceDetect);
            body = json.getBytes(UTF8);
        }
        Object result;
        if (returnClass == void.class || returnClass == Void.class) {
            result = null;
        } else if (returnClass.isInstance(raw)) {
            result = raw;
        } else if (returnClass == String.class) {
            result = json;
        } else if (returnClass == byte[].class) {
            result = body;
        } else {
            result = JSON.parseObject(json, returnType);
        }
        return new Answer(body, result);
    }
}
