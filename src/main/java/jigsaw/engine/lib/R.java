package jigsaw.engine.lib;

public final class R {
    public static final class array {
        public static final int rates=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int m1=0x7f020001;
        public static final int m10=0x7f020002;
        public static final int m11=0x7f020003;
        public static final int m12=0x7f020004;
        public static final int m2=0x7f020005;
        public static final int m3=0x7f020006;
        public static final int m4=0x7f020007;
        public static final int m5=0x7f020008;
        public static final int m6=0x7f020009;
        public static final int m7=0x7f02000a;
        public static final int m8=0x7f02000b;
        public static final int m9=0x7f02000c;
        public static final int picplace=0x7f02000d;
    }
    public static final class string {
        public static final int app_name=0x7f050018;
        public static final int diaBonus=0x7f05000c;
        public static final int diaBonusMes=0x7f05000d;
        public static final int diaHint=0x7f050016;
        public static final int diaHintText=0x7f050017;
        public static final int diaRate=0x7f05000e;
        public static final int level1=0x7f05000f;
        public static final int level2=0x7f050010;
        public static final int level3=0x7f050011;
        public static final int levelNew=0x7f050012;
        public static final int levelRate=0x7f050015;
        public static final int levelSolved=0x7f050014;
        public static final int levelUnsolved=0x7f050013;
        public static final int menuBG1=0x7f050001;
        public static final int menuBG2=0x7f050002;
        public static final int menuBG3=0x7f050003;
        public static final int menuBG4=0x7f050004;
        public static final int menuBG5=0x7f050005;
        public static final int menuBackGround=0x7f050000;
        public static final int menuRestart=0x7f050006;
        public static final int menuSavePic=0x7f050007;
        public static final int mesSaveError=0x7f050009;
        public static final int mesSaveError2=0x7f05000a;
        public static final int mesSaveOk=0x7f05000b;
        public static final int mesSaveWarning=0x7f050008;
        public static final int wallp_name=0x7f050019;
    }
    public static final class xml {
        public static final int wallp=0x7f030000;
    }
}
