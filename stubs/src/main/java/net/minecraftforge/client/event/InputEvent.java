// Stand-in for Forge's InputEvent: keyboard and mouse input on the client.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** The input events this mod subscribes to. */
public class InputEvent extends Event {
    /** A key was pressed, repeated or released (GLFW key, scan code, action, modifiers). */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getScanCode() {
            return scanCode;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    /** A mouse button changed (GLFW button, action, modifiers). */
    public static class MouseButton extends InputEvent {
        private final int button;
        private final int action;
        private final int modifiers;

        public MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }

        /** Before the game handles the button; cancelling swallows it. */
        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }

        /** After the game handled the button. */
        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }

    /** An attack, use or pick-block key mapping fired; cancelling stops its action. */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final net.minecraft.client.KeyMapping keyMapping;
        private final net.minecraft.world.InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, net.minecraft.client.KeyMapping keyMapping, net.minecraft.world.InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public boolean isUseItem() {
            return button == 1;
        }

        public boolean isPickBlock() {
            return button == 2;
        }

        public void setSwingHand(boolean value) {
            handSwing = value;
        }

        public boolean shouldSwingHand() {
            return handSwing;
        }

        public net.minecraft.world.InteractionHand getHand() {
            return hand;
        }

        public net.minecraft.client.KeyMapping getKeyMapping() {
            return keyMapping;
        }
    }
}
