package com.solritro.chevrolet.view;

/**
 * Base of the screens that show a map; the map views themselves are set up by each screen.
 */
public class BaseMapActivity extends BaseActivity {
}
