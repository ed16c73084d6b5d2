// Stand-in for the Alloy look and feel's theme type: a theme that the client can choose by class name.
package com.incors.plaf.alloy;

public class AlloyTheme {
}
