/*
 * Predicate that matches a descriptor whose path, resolved against the virtual root, equals the
 * path given at construction. Callers pass an already resolved path, so both sides are compared in
 * the same form.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.functor.UnaryPredicate;

public class VisualVirtualFilePresenter$SamePath extends UnaryPredicate<VirtualFileDescriptor>
{
   private final String path;

   public VisualVirtualFilePresenter$SamePath(String path)
   {
      this.path = path;
   }

   @Override
   public boolean evaluate(VirtualFileDescriptor descriptor)
   {
      String descriptorPath = VirtualPathUtils.resolve(VirtualPathUtils.rootPath(), descriptor.getPath());
      return descriptorPath.equals(path);
   }
}
