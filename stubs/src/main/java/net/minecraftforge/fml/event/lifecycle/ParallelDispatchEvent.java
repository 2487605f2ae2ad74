// Stand-in for Forge's ParallelDispatchEvent: a setup event whose enqueued work runs.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.Event;

/** enqueueWork runs the work at once, on the posting thread (errors propagate), and answers a completed future. */
public class ParallelDispatchEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        return CompletableFuture.completedFuture(work.get());
    }
}
