package yo.tv;

import yo.activity.HostActivity;

/**
 * The root fragment on a TV.
 */
public class TvRootFragment extends HostActivity {
}
