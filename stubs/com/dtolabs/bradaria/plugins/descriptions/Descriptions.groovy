/* Stand-in for the host's API: the annotations that describe a plugin and its settings. */
package com.dtolabs.bradaria.plugins.descriptions

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@Retention(RetentionPolicy.RUNTIME)
@interface PluginDescription {
    String title()
    String description()
}

@Retention(RetentionPolicy.RUNTIME)
@interface PluginMetadata {
    String key()
    String value()
}

@Retention(RetentionPolicy.RUNTIME)
@interface PluginProperty {
    String title()
    String description()
    String defaultValue() default ""
    boolean required() default false
}

@Retention(RetentionPolicy.RUNTIME)
@interface RenderingOption {
    String key()
    String value()
}

@Retention(RetentionPolicy.RUNTIME)
@interface RenderingOptions {
    RenderingOption[] value()
}
