/* Stand-in for the native libraries gnustl_shared, patisdk and cocosdenshion that ForestActivity
 * loads: the engine's and the SDK's native code is not part of this project, so each is empty. */
