/*
 * Lets raid mobs get through blocks on their way to their target, or to the beacon when they have
 * none. choose picks one block to attack: a nearby door or trapdoor in front of the mob, then
 * whatever the eye ray hits, then the cells just ahead. smash runs only in the "raid" phase and
 * clears up to SMASH_LIMIT blocks in the mob's sweep toward the target. Inside the zone it only
 * damages snapshotted blocks; outside it destroys them outright.
 */
package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class RaidBreaching {
	static final int SMASH_LIMIT = 24;

	static boolean breakable(ServerLevel level, CampaignData campaign, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Requires a loaded chunk, a non-air block that is not the beacon, a collision shape, and
		// a non-negative destroy speed; unbreakable blocks report a negative value.
		return level.hasChunkAt(pos) && !state.isAir() && !DefenseStructures.beacon(level, pos)
				&& !state.getCollisionShape(level, pos).isEmpty() && state.getDestroySpeed(level, pos) >= 0;
	}

	static BlockPos choose(ServerLevel level, CampaignData campaign, Mob mob) {
		Vec3 target = mob.getTarget() == null ? Vec3.atCenterOf(campaign.beacon) : mob.getTarget().position();
		Vec3 dir = target.subtract(mob.position()).normalize();
		BlockPos door = null;
		double best = Double.MAX_VALUE;
		// Scans a 5x3x5 box from the mob's foot level up two blocks.
		for (BlockPos pos : BlockPos.betweenClosed(mob.blockPosition().offset(-2, 0, -2), mob.blockPosition().offset(2, 2, 2))) {
			BlockState state = level.getBlockState(pos);
			Vec3 delta = Vec3.atCenterOf(pos).subtract(mob.position());
			// A door or trapdoor qualifies within 3 blocks (squared 9) and in front of the mob
			// (positive dot); the nearest one wins.
			if ((state.getBlock() instanceof DoorBlock || state.getBlock() instanceof TrapDoorBlock)
					&& breakable(level, campaign, pos) && delta.lengthSqr() <= 9.0 && delta.dot(dir) > 0.0
					&& delta.lengthSqr() < best) {
				door = pos.immutable();
				best = delta.lengthSqr();
			}
		}
		if (door != null)
			return door;
		// The ray runs from the eyes to slightly above the target. A block hit within sqrt(12),
		// about 3.46 blocks, is taken.
		BlockHitResult hit = level.clip(new ClipContext(mob.getEyePosition(), target.add(0, 0.8, 0),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
		if (hit.getType() == HitResult.Type.BLOCK && hit.getLocation().distanceToSqr(mob.position()) <= 12.0
				&& breakable(level, campaign, hit.getBlockPos()))
			return hit.getBlockPos();
		// Last resort: the cell 1.2 blocks ahead, lowered only when heading downward. It checks
		// the upper block before foot level.
		BlockPos ahead = BlockPos.containing(mob.getX() + dir.x * 1.2, mob.getY() + Math.min(0.0, dir.y), mob.getZ() + dir.z * 1.2);
		for (int y = 1; y >= 0; y--)
			if (breakable(level, campaign, ahead.above(y)))
				return ahead.above(y);
		// When heading steeply down, it also tries the block under that cell.
		if (dir.y < -0.3 && breakable(level, campaign, ahead.below()))
			return ahead.below();
		return null;
	}

	static int smash(ServerLevel level, CampaignData campaign, Mob mob) {
		if (!campaign.phase.equals("raid"))
			return 0;
		Vec3 target = mob.getTarget() == null ? Vec3.atCenterOf(campaign.beacon) : mob.getTarget().position();
		Vec3 flat = new Vec3(target.x - mob.getX(), 0, target.z - mob.getZ());
		// A target straight above or below gives no horizontal direction, so nothing is smashed
		// rather than normalizing a zero vector.
		if (flat.lengthSqr() < 0.0001)
			return 0;
		// Sweeps the bounding box one block toward the target, slightly inflated.
		AABB box = mob.getBoundingBox().expandTowards(flat.normalize()).inflate(0.05);
		// The +0.01 and the max with floor keep blocks under the mob's feet out of the scan.
		int floor = Mth.floor(mob.getY() + 0.01);
		int broken = 0;
		for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Math.max(floor, Mth.floor(box.minY)),
				Mth.floor(box.minZ), Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
			if (broken >= SMASH_LIMIT)
				break;
			BlockPos at = pos.immutable();
			if (!breakable(level, campaign, at))
				continue;
			// Inside the zone only snapshotted blocks are damaged; outside they are destroyed outright.
			if (campaign.inside(at)) {
				// Unsnapshotted zone blocks are skipped and not counted.
				if (!campaign.snapshot.containsKey(at.asLong()))
					continue;
				ObdeVel.damageBlock(level, campaign, at);
			} else {
				level.destroyBlock(at, true, mob);
			}
			broken++;
		}
		// Only an actual break records the breach time and plays the swing.
		if (broken > 0) {
			RaidMarch.breached(mob, level.getGameTime());
			mob.swing(InteractionHand.MAIN_HAND);
		}
		return broken;
	}
}
