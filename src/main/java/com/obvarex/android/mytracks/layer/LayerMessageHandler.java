package com.obvarex.android.mytracks.layer;

import com.obvarex.android.mytracks.AppUtils;
import com.obvarex.android.mytracks.main.MainActivity5;

import t9.b_2;

public final class LayerMessageHandler {
    public final LayerHelper host;
    public final int kind;

    public LayerMessageHandler(LayerHelper host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public final void handleMessage(b_2 resultMessage) {
        switch (kind) {
            case 0:
                String mainMessage = resultMessage.a("title");
                if (mainMessage != null) {
                    String cleanMsg = AppUtils.sanitizeForExport(mainMessage);
                    if (!cleanMsg.isEmpty()) {
                        ((MainActivity5) host.activity).showMessageWithSnackBar(resultMessage.a("title"));
                    }
                }
                break;
            default:
                String nameMessage = resultMessage.a("name");
                if (nameMessage != null) {
                    String cleanMsg = AppUtils.sanitizeForExport(nameMessage);
                    if (!cleanMsg.isEmpty()) {
                        ((MainActivity5) host.activity).showMessageWithSnackBar(resultMessage.a("name"));
                    }
                }
                break;
        }
    }
}
