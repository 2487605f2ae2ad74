// Stand-in for Forge's ViewportEvent: camera angles and field of view are computed.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Carries the camera and the partial tick. */
public class ViewportEvent extends Event {
    /**
     * Unlike Forge's event, which also carries the game renderer and offers getRenderer, this stub
     * holds only the camera and the partial tick.
     */
    private final net.minecraft.client.Camera camera;
    private final double partialTick;

    public ViewportEvent(net.minecraft.client.Camera camera, double partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public net.minecraft.client.Camera getCamera() {
        return camera;
    }

    public double getPartialTick() {
        return partialTick;
    }

    /** The camera's yaw, pitch and roll, which subscribers may change. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(net.minecraft.client.Camera camera, double partialTick, float yaw, float pitch, float roll) {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }

    /** The field of view, which subscribers may change. */
    public static class ComputeFov extends ViewportEvent {
        private final boolean usedConfiguredFov;
        private double fov;

        public ComputeFov(net.minecraft.client.Camera camera, double partialTick, double fov, boolean usedConfiguredFov) {
            super(camera, partialTick);
            this.usedConfiguredFov = usedConfiguredFov;
            this.fov = fov;
        }

        public double getFOV() {
            return fov;
        }

        public void setFOV(double fov) {
            this.fov = fov;
        }

        public boolean usedConfiguredFov() {
            return usedConfiguredFov;
        }
    }
}
