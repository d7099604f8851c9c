/*
 * Declares an empty class with no fields or methods.
 */
package rfid;

final class PlugSupport
{
}
