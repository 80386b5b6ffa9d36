/* Stand-in for the host's API: marks a plugin class for the host's loader. */
package com.dtolabs.bradaria.core.plugins

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@Retention(RetentionPolicy.RUNTIME)
@interface Plugin {
    String service()
    String name()
}
