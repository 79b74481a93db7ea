/*
 * Speaking style that the time formatter passes to the phrase builder.
 */
package DalriDor.App;

public enum FormatStyle {
	FORMAL,
	COMMON
}
