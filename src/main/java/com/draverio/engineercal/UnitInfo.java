/*
 * A plain holder for one unit's data: every field is set once by the constructor, and nothing here
 * checks or parses the expression strings.
 */
package com.draverio.engineercal;

/**
 * One row of UnitTable: the unit's category, its names, the format of a value in it and the
 * expressions that take a value to its category's base unit and back.
 */
class UnitInfo {
	int category;
	String name;
	String displayName;
	String format;
	String toBase;
	String fromBase;
	String aliases;

	UnitInfo(int category, String name, String displayName, String format, String toBase, String fromBase, String aliases) {
		this.category = category;
		this.name = name;
		this.displayName = displayName;
		this.format = format;
		this.toBase = toBase;
		this.fromBase = fromBase;
		this.aliases = aliases;
	}
}
