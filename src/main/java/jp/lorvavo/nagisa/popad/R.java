package jp.lorvavo.nagisa.popad;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020130;
    }
    public static final class id {
        public static final int Separator=0x7f0800ff;
        public static final int button1=0x7f0800fc;
        public static final int button2=0x7f0800fd;
        public static final int button3=0x7f0800fe;
        public static final int textView1=0x7f0800fa;
        public static final int textView2=0x7f0800fb;
    }
    public static final class layout {
        public static final int default_dialog=0x7f030037;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
