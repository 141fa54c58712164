/*
 * A single callback that lets an implementer react whenever an update is signalled.
 */
package eu.valritor.template.Interfaces;

public interface UpdateFav {

    public void onUpdate();
}
