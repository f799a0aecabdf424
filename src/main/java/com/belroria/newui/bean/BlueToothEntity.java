/*
 * Holds a Bluetooth status code and a connected-device count, and turns them into a localized
 * title and message for display. getTitle and getContent each call initContent, which picks string
 * resources by the current code. Before choosing, initContent overwrites the code with
 * BLUE_CODE_OutHomeWifi whenever ObdEntity.isCarWifi() is false. That overwrite stays in the field
 * until setCodeBule is called again, so it also affects later getCodeBule and getBuleStatue
 * results. getBuleStatue needs car wifi, the success code and a positive count all at once.
 */
package com.belroria.newui.bean;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.ObdEntity;

public class BlueToothEntity {
    private static final String TAG = BlueToothEntity.class.getSimpleName();
    /**
     * Codes 0, -1, -9, -10 and 101 to 105 each select a fixed message in initContent. Any other
     * value falls to the default branch, which appends the raw number to the message.
     */
    public static final int BLUE_CODE_SUCCESS = 0;
    public static final int BLUE_CODE_NotSupport = -1;
    public static final int BLUE_CODE_Connecting = -9;
    public static final int BLUE_CODE_OutHomeWifi = -10;

    public static final int BLUE_CODE_UnSupport = 101;
    public static final int BLUE_CODE_Protected = 102;
    public static final int BLUE_CODE_Open_Fail = 103;
    public static final int BLUE_CODE_NONE = 104;
    public static final int BLUE_CODE_Unknow = 105;

    private String title; // 标题
    private String content;//内容

    /**
     * Number of connected devices. It is inserted into the success message and must be above zero
     * for getBuleStatue to return true.
     */
    private int countBlue = 0;
    /**
     * Starts as Connecting, so before any setCodeBule call the getters return the "checking" title
     * and content.
     */
    private int codeBule = BlueToothEntity.BLUE_CODE_Connecting;


    public int getCountBlue() {
        return countBlue;
    }

    public void setCountBlue(int countBlue) {
        this.countBlue = countBlue;
    }

    public int getCodeBule() {
        return codeBule;
    }

    public void setCodeBule(int codeBule) {
        this.codeBule = codeBule;
    }

    /**
     * True only when all three hold. Example: code 0 with count 0 gives false, and code 0 with
     * count 2 while off car wifi gives false too.
     */
    public boolean getBuleStatue() {
        if (ObdEntity.isCarWifi() && codeBule == BLUE_CODE_SUCCESS && countBlue > 0) {
            return true;
        }
        return false;
    }

    public String getTitle() {
        // Title and content are rebuilt on every call from the current code and count, so a setter
        // call is reflected at the next read.
        initContent();
        return title;
    }

    public String getContent() {
        initContent();
        return content;
    }

    private void initContent() {
        // Example: code 0 while off car wifi becomes -10 here. It stays -10 after wifi returns
        // until a setter stores a new code.
        if (!ObdEntity.isCarWifi()) {
            this.codeBule = BLUE_CODE_OutHomeWifi;
        }
        switch (this.codeBule) {
            case BLUE_CODE_SUCCESS:
                title = Deeper.context.getString(R.string.bluetooth_connection_title);
                // Example: with countBlue 3 the content is the prefix string, then "3", then the
                // suffix string.
                content = Deeper.context.getString(R.string.bluetooth_connection_content)
                        + countBlue + Deeper.context.getString(R.string.bluetooth_connection_content_num);
                break;
            case BLUE_CODE_NONE:
                title = Deeper.context.getString(R.string.bluetooth_not_support_title);
                content = Deeper.context.getString(R.string.bluetooth_disable_content);
                break;
            case BLUE_CODE_Open_Fail:
                title = Deeper.context.getString(R.string.bluetooth_not_support_title);
                content = Deeper.context.getString(R.string.bluetooth_connection_fail_content);
                break;
            case BLUE_CODE_Protected:
                title = Deeper.context.getString(R.string.bluetooth_not_support_title);
                content = Deeper.context.getString(R.string.bluetooth_flameout_content);
                break;
            case BLUE_CODE_UnSupport:
                title = Deeper.context.getString(R.string.bluetooth_not_support_title);
                content = Deeper.context.getString(R.string.bluetooth_version_low_content);
                break;
            case BLUE_CODE_NotSupport:
                title = Deeper.context.getString(R.string.bluetooth_not_support_title);
                content = Deeper.context.getString(R.string.bluetooth_not_support_content);
                break;
            case BLUE_CODE_Connecting:
                title = Deeper.context.getString(R.string.bluetooth_checking_title);
                content = Deeper.context.getString(R.string.bluetooth_checking_content);
                break;
            case BLUE_CODE_OutHomeWifi:
                title = Deeper.context.getString(R.string.bluetooth_no_wifi_title);
                content = Deeper.context.getString(R.string.bluetooth_no_wifi_content);
                break;
            case BLUE_CODE_Unknow:
                title = Deeper.context.getString(R.string.bluetooth_not_support_title);
                content = Deeper.context.getString(R.string.bluetooth_fault_tip);
                break;
            // Example: an unlisted code 7 yields the default title and the default content
            // followed by "7".
            default:
                title = Deeper.context.getString(R.string.bluetooth_default_title);
                content = Deeper.context.getString(R.string.bluetooth_default_content) + codeBule;
                break;
        }

    }
}
