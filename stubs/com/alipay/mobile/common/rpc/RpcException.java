// Stand-in for the host framework's RPC client exception: an unchecked exception carrying the
// gateway's result code.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {

    private final Integer code;

    public RpcException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code == null ? 0 : code.intValue();
    }
}
