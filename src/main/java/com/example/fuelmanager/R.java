package com.example.fuelmanager;

/**
 * 自动生成的资源类
 */
public final class R {
    
    private R() {}
    
    public static final class string {
        private string() {}
        public static int app_name = 2131230721;
    }
    
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131427328;
    }
    
    public static final class style {
        private style() {}
        public static int Theme_FuelManager = 2131296264;
    }
}
