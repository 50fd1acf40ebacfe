/*
 * Empty interface with no members, usable only as a type tag.
 */
package system.billing.util;

public interface Marker
{
}
