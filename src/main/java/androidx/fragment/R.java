package androidx.fragment;

/**
 * Resource ids used by the Fragment library.
 */
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}
    public static int fragment_fast_out_extra_slow_in = 2130771998;
  }

  public static final class animator {
    private animator() {}
    public static int fragment_close_enter = 2130837507;
    public static int fragment_close_exit = 2130837508;
    public static int fragment_fade_enter = 2130837509;
    public static int fragment_fade_exit = 2130837510;
    public static int fragment_open_enter = 2130837511;
    public static int fragment_open_exit = 2130837512;
  }

  public static final class id {
    private id() {}
    public static int fragment_container_view_tag = 2131296588;
    public static int special_effects_controller_view_tag = 2131296933;
    public static int visible_removing_fragment_view_tag = 2131297052;
  }

  public static final class styleable {
    private styleable() {}
    public static int[] FragmentContainerView = { 16842755, 16842961 };
    public static int FragmentContainerView_android_name = 0;
    public static int FragmentContainerView_android_tag = 1;
    public static int[] Fragment = { 16842755, 16842960, 16842961 };
    public static int Fragment_android_name = 0;
    public static int Fragment_android_id = 1;
    public static int Fragment_android_tag = 2;
  }
}
