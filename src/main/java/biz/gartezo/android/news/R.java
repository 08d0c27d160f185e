package biz.gartezo.android.news;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int gartezo_logo=0x7f020000;
        public static final int group_down=0x7f020001;
        public static final int group_up=0x7f020002;
        public static final int ic_gartezo=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_menu_delete=0x7f020005;
        public static final int ic_menu_preferences=0x7f020006;
        public static final int ic_menu_refresh=0x7f020007;
        public static final int ic_menu_share=0x7f020008;
        public static final int notify=0x7f020009;
        public static final int notify2=0x7f02000a;
    }
    public static final class id {
        public static final int ExpandableListView01=0x7f070005;
        public static final int acquistato=0x7f070002;
        public static final int childname=0x7f070001;
        public static final int cover_fumetto=0x7f07000a;
        public static final int cover_img=0x7f070000;
        public static final int editore_logo=0x7f070004;
        public static final int editprefs=0x7f07000d;
        public static final int icon_gartezo=0x7f070008;
        public static final int imgdettagli=0x7f070007;
        public static final int label_fumetto=0x7f07000b;
        public static final int label_settimana=0x7f07000c;
        public static final int linear1=0x7f070006;
        public static final int listSettimane=0x7f070009;
        public static final int menu_refresh=0x7f07000e;
        public static final int parentname=0x7f070003;
    }
    public static final class layout {
        public static final int childrow=0x7f030000;
        public static final int grouprow=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main_dettagli=0x7f030003;
        public static final int main_news=0x7f030004;
        public static final int row_fumetto=0x7f030005;
        public static final int row_settimana=0x7f030006;
    }
    public static final class menu {
        public static final int option=0x7f060000;
        public static final int option_dettagli=0x7f060001;
        public static final int option_news=0x7f060002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int ws_fumetti=0x7f050001;
        public static final int ws_news=0x7f050002;
        public static final int updating=0x7f050003;
        public static final int deleting=0x7f050004;
        public static final int app_name_imp=0x7f050005;
    }
    public static final class xml {
        public static final int preference_headers=0x7f040000;
        public static final int preferences=0x7f040001;
        public static final int preferences2=0x7f040002;
        public static final int preferences3=0x7f040003;
    }
}
