/*
 * Holds one feedback submission as eight strings with hand-written value semantics: equals checks
 * every field in declaration order, hashCode folds the same fields, and toString prints them all.
 */
package app.feedback

class FeedbackRequest(
	private val key: String,
	private val country: String,
	private val language: String,
	private val device: String,
	private val app_version: String,
	private val android_version: String,
	private val app_name: String,
	private val comment: String
) {

	override fun equals(other: Any?): Boolean {

		// The same reference returns true before any field is compared.
		if (this ===other) {
			return true
		}

		// Null or any other type is never equal.
		if (other !is FeedbackRequest) {
			return false
		}

		if (key != other.key) {
			return false
		}

		if (country != other.country) {
			return false
		}

		if (language != other.language) {
			return false
		}

		if (device != other.device) {
			return false
		}

		if (app_version != other.app_version) {
			return false
		}

		if (android_version != other.android_version) {
			return false
		}

		if (app_name != other.app_name) {
			return false
		}

		if (comment != other.comment) {
			return false
		}

		return true
	}

	override fun hashCode(): Int {

		var result = key.hashCode()
		// Each step multiplies the running value by 31 and adds the next field's hash, so a key
		// hash of 1 and a country hash of 2 give 33.
		result = 31 *result + country.hashCode()
		result = 31 *result + language.hashCode()
		result = 31 *result + device.hashCode()
		result = 31 *result + app_version.hashCode()
		result = 31 *result + android_version.hashCode()
		result = 31 *result + app_name.hashCode()
		result = 31 *result + comment.hashCode()
		return result
	}

	override fun toString(): String {

		return "FeedbackRequest(key=${key}, country=${country}, language=${language}, device=${device}, app_version=${app_version}, android_version=${android_version}, app_name=${app_name}, comment=${comment})"
	}
}
