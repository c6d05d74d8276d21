/*
 * Class with no members; it holds no state and defines no behavior.
 */
package com.dalvelix.express.module.index;

class EmptyMarker {
}
