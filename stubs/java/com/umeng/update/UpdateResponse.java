// Stand-in for the Umeng update SDK's update description (com.umeng.update, not served).
package com.umeng.update;

public class UpdateResponse {
    final int versionCode;

    UpdateResponse(int versionCode) {
        this.versionCode = versionCode;
    }
}
