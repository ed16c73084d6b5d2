package com.elrorio.util.db.sql;

/**
 * A table column: its name and its SQL type ({@link java.sql.Types}).
 */
public class Field {

    private final String name;
    private final int type;

    public static boolean breakLoops;

    public Field(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

}
