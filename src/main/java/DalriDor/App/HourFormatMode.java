/*
 * Hour clock choice: system follows the device's 24-hour setting; the others force one.
 */
package DalriDor.App;

public enum HourFormatMode {
	system,
	HourFormat24,
	HourFormat12
}
