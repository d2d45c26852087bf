// Stand-in for Cobblemon's ShowdownActionResponse (not the real library): an actor's answer to a request.
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
}
