package syronor.hitpoint.mono.resources;

public final class R
{
    private R()
    {
    }

    public static final class array
    {
        public static final int kb_item_code = 0x7f030000;
        public static final int kb_item_detail = 0x7f030001;
        public static final int kb_item_icon = 0x7f030002;
        public static final int kb_item_name = 0x7f030003;
        public static final int kb_item_point = 0x7f030004;

        private array()
        {
        }
    }


    public static final class bool
    {
        public static final int kb_monthly_limit = 0x7f050002;

        private bool()
        {
        }
    }


    public static final class drawable
    {
        public static final int jd_icon_menu_shop_001 = 0x7f08005a;
        public static final int jd_icon_menu_shop_003 = 0x7f08005b;
        public static final int jd_icon_menu_shop_005 = 0x7f08005c;
        public static final int jd_icon_menu_shop_007 = 0x7f08005d;
        public static final int jd_icon_menu_shop_009 = 0x7f08005e;
        public static final int jd_icon_menu_shop_011 = 0x7f08005f;
        public static final int small_icon = 0x7f08007a;

        private drawable()
        {
        }
    }


    public static final class string
    {
        public static final int kb_point_unit = 0x7f0e0061;
        public static final int kb_point_unit_front = 0x7f0e0062;

        private string()
        {
        }
    }

}
