// Stand-in for the old WeChat SDK's ConstantsAPI (com.tencent.mm.sdk, not served).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
