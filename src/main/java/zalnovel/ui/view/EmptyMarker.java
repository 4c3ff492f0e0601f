/*
 * Class with no members or behaviour; it only defines the type itself.
 */
package zalnovel.ui.view;

class EmptyMarker {}
