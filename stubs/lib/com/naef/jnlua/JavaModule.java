package com.naef.jnlua;

import java.util.Map;

/**
 * Stand-in for JNLua's JavaModule (the Lua engine's Java bridge), which no registry serves: a map
 * handed to Lua as a table stays the same map here.
 */
public class JavaModule {
    private static final JavaModule INSTANCE = new JavaModule();

    public static JavaModule getInstance() {
        return INSTANCE;
    }

    public Table toTable(Map<?, ?> map) {
        return new Table(map);
    }

    /** A Lua table made from a map. */
    public static class Table {
        private final Map<?, ?> map;

        Table(Map<?, ?> map) {
            this.map = map;
        }

        public Object getObject() {
            return map;
        }
    }
}
