package net.briretra.kantonpcs.screen.overlay;

import net.briretra.kantonpcs.network.packet.custom.FreezeOverlayTimeoutC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Invisible screen that swallows all input and closes itself after TIMEOUT_TICKS.
 */
@Environment(EnvType.CLIENT)
public class FreezeOverlayScreen extends class_437 {
    /** ~8 segundos aberta (20 ticks por segundo). */
    public static final int TIMEOUT_TICKS = 160;

    private int ticksOpen = 0;

    public FreezeOverlayScreen() {
        super(class_2561.method_43470("")); // título vazio
    }

    @Override public boolean method_25421() { return false; }     // não pausar o jogo
    @Override public boolean method_25422() { return false; } // não fechar com ESC
    /**
     * With close() empty, the only way out from here is the timeout, which switches the client's
     * screen directly.
     */
    @Override public void method_25419() { /* bloqueia fechamento manual */ }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // totalmente transparente: não draw nada, inclusive fundo
    }

    @Override
    public void method_25393() {
        // Ticks are not counted until the screen has a client.
        if (this.field_22787 == null) return;
        ticksOpen++;
        if (ticksOpen >= TIMEOUT_TICKS) {
            // avisa o servidor que quer desfreeze
            try {
                // Send failures are swallowed so the screen still closes after the timeout.
                ClientPlayNetworking.send(new FreezeOverlayTimeoutC2SPacket());
            } catch (Exception ignored) {}

            this.field_22787.method_1507(null); // fecha para não ficar travado indefinidamente
        }
    }

    // Bloqueia (consome) todos os inputs enquanto aberta
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) { return true; }
    /**
     * Returning true marks every key, char and mouse event as handled.
     */
    @Override public boolean method_16803(int keyCode, int scanCode, int modifiers) { return true; }
    @Override public boolean method_25400(char chr, int modifiers) { return true; }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) { return true; }
    @Override public boolean method_25406(double mouseX, double mouseY, int button) { return true; }
    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return true; }
    @Override public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return true; }
}
