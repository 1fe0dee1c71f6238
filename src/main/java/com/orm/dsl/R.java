package com.orm.dsl;

public final class R {
  public static final class anim {
  }
  public static final class attr {
  }
  public static final class color {
  }
  public static final class dimen {
  }
  public static final class drawable {
    public static final int facebook=0x7f020077;
    public static final int ic_launcher=0x7f02007d;
  }
  public static final class id {
    public static final int normal=0x7f0a0001;
  }
  public static final class integer {
  }
  public static final class layout {
  }
  public static final class string {
    public static final int app_name=0x7f050000;
    public static final int help=0x7f050034;
    public static final int no=0x7f050041;
    public static final int ok=0x7f050033;
    public static final int yes=0x7f050040;
  }
  public static final class style {
  }
  public static final class styleable {
  }
}
