/*
 * Base of the expression and condition trees; collectNodes gathers the nodes matching a type code.
 */
package com.syroZo;

import java.util.Vector;

abstract class Node {

  abstract Vector collectNodes(int type);
}
