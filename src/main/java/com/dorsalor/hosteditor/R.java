package com.dorsalor.hosteditor;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int checked = 0x7f020000;

        public static final int icon = 0x7f020001;

        public static final int not_checked = 0x7f020002;
    }

    public static final class id {
        public static final int ItemImage = 0x7f050006;

        public static final int ItemText = 0x7f050008;

        public static final int ItemTitle = 0x7f050007;

        public static final int RelativeLayout01 = 0x7f050005;

        public static final int domainEditText = 0x7f050001;

        public static final int domainTextView = 0x7f050000;

        public static final int enableCheckBox = 0x7f050004;

        public static final int hostListView = 0x7f050009;

        public static final int ipEditText = 0x7f050003;

        public static final int ipTextView = 0x7f050002;
    }

    public static final class layout {
        public static final int edit_host_dialog = 0x7f030000;

        public static final int list_item = 0x7f030001;

        public static final int main = 0x7f030002;
    }

    public static final class string {
        public static final int aboutMenuText = 0x7f04000e;

        public static final int aboutValue = 0x7f04000f;

        public static final int addBtnText = 0x7f040018;

        public static final int addHostMenuText = 0x7f040008;

        public static final int app_name = 0x7f040000;

        public static final int cancelBtnText = 0x7f040004;

        public static final int contextMenuDelete = 0x7f040013;

        public static final int contextMenuEdit = 0x7f040012;

        public static final int contextMenuTitle = 0x7f040011;

        public static final int domainLabel = 0x7f04000b;

        public static final int editHostMenuText = 0x7f040009;

        public static final int enableLabel = 0x7f04000d;

        public static final int exitBtnText = 0x7f040001;

        public static final int ipAddressLabel = 0x7f04000c;

        public static final int killBrowserBtnText = 0x7f040006;

        public static final int killBrowserMenuText = 0x7f040010;

        public static final int notKillBrowserBtnText = 0x7f040007;

        public static final int okBtnText = 0x7f040005;

        public static final int reloadBtnText = 0x7f040003;

        public static final int saveBtnText = 0x7f040002;

        public static final int saveHostMenuText = 0x7f04000a;

        public static final int tipSaveErrorContent = 0x7f040017;

        public static final int tipSaveErrorTitle = 0x7f040016;

        public static final int tipSaveSuccessContent = 0x7f040015;

        public static final int tipSaveSuccessTitle = 0x7f040014;
    }
}
