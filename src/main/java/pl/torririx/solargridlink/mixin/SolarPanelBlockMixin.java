package pl.torririx.solargridlink.mixin;

import com.hachirouwu.createsolar.SolarPanelBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.patryk3211.powergrid.electricity.deviceconnector.IAcceptConnector;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Makes the Create: Solar panel block accept device connectors on any side, as a polarized device.
 */
@Mixin(SolarPanelBlock.class)
public abstract class SolarPanelBlockMixin implements IAcceptConnector {

    @Override
    public boolean canConnect(LevelReader world, BlockPos pos, BlockState state, Direction side) {
        // Connectors are accepted on every side, whatever the position or state.
        return true;
    }

    @Override
    public boolean isPolarized() {
        // The panel is treated as a polarized device.
        return true;
    }
}
